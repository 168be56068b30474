/*
 * Shared page helpers: select-all check boxes and list deletion (ProjectCommand, used by
 * userlist.jsp, projectList.jsp, groupDetail.jsp, scenariomaintenance.jsp, reportGeneration.jsp,
 * newdataentry.jsp), label normalisation (convertLabel) and the table row counts of
 * reportGeneration.jsp (renderTableRows, resetReportPage).
 */

var DELETION_OBJECT_TYPE = {
    USER: {
        prefix: 'user_',
        label: 'user',
        validateCommand: 'validateDeleteUserList',
        deleteCommand: 'deleteUserList',
        listParameter: 'userList'
    },
    PROJECT: {
        prefix: 'project_',
        label: 'project',
        validateCommand: 'findProhibitedProjects',
        deleteCommand: 'deleteProjectList',
        listParameter: 'projectList'
    }
};

var ProjectCommand = {
    // The check boxes of a group are those whose id (or name) starts with prefix, or, when
    // isPrefix is false, contains it.
    matches: function(input, prefix, isPrefix) {
        if (!input || input.type != 'checkbox') {
            return false;
        }
        var id = input.id || '';
        var name = input.name || '';
        if (isPrefix === false) {
            return id.indexOf(prefix) != -1 || name.indexOf(prefix) != -1;
        }
        return id.indexOf(prefix) == 0 || name.indexOf(prefix) == 0;
    },

    getCheckBoxes: function(prefix, isPrefix) {
        var inputs = document.getElementsByTagName('input');
        var result = [];
        for (var i = 0; i < inputs.length; i++) {
            if (this.matches(inputs[i], prefix, isPrefix)) {
                result.push(inputs[i]);
            }
        }
        return result;
    },

    selectAllOrDeselectAll: function(selectAllBox, prefix, isPrefix) {
        var boxes = this.getCheckBoxes(prefix, isPrefix);
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i] != selectAllBox && !boxes[i].disabled) {
                boxes[i].checked = selectAllBox.checked;
            }
        }
    },

    checkSelectAllCondition: function(box, prefix, selectAllBox, isPrefix) {
        if (!selectAllBox) {
            return;
        }
        var boxes = this.getCheckBoxes(prefix, isPrefix);
        var all = boxes.length > 0;
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i] != selectAllBox && !boxes[i].checked) {
                all = false;
            }
        }
        selectAllBox.checked = all;
    },

    // Deletes the checked users or projects: asks ProjectServlet which of them may not be
    // deleted (XML <prohibited><name/>...), then posts the list in the given (empty) form.
    deleteObjectList: function(type, formId) {
        var boxes = this.getCheckBoxes(type.prefix, true);
        var ids = [];
        for (var i = 0; i < boxes.length; i++) {
            if (boxes[i].checked && boxes[i].id != 'selectAll') {
                ids.push(boxes[i].id.substring(boxes[i].id.lastIndexOf('_') + 1));
            }
        }
        if (ids.length == 0) {
            alert('Select at least one ' + type.label + ' to delete.');
            return;
        }
        var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
        req.open("POST", "ProjectServlet", false);
        req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
        req.send("command=" + type.validateCommand + "&ids=" + ids.join(','));
        if (req.status != 200) {
            alert('Unable to check the selection (status ' + req.status + ').');
            return;
        }
        var names = req.responseXML ? req.responseXML.getElementsByTagName('name') : [];
        if (names.length > 0) {
            var reasons = [];
            for (var j = 0; j < names.length; j++) {
                var text = names[j].textContent || names[j].text || '';
                reasons.push(text.replace(/<br\/>/g, '\n').replace(/&#160;/g, ' '));
            }
            alert('The selection cannot be deleted:\n' + reasons.join('\n'));
            return;
        }
        if (!confirm('Do you really want to delete the selected ' + type.label + '(s)?')) {
            return;
        }
        var form = document.getElementById(formId);
        form.innerHTML = '';
        var command = document.createElement('input');
        command.type = 'hidden';
        command.name = 'command';
        command.value = type.deleteCommand;
        form.appendChild(command);
        var list = document.createElement('input');
        list.type = 'hidden';
        list.name = type.listParameter;
        list.value = ids.join(',');
        form.appendChild(list);
        form.submit();
    }
};

// Labels are upper case, without blanks or commas.
function convertLabel(input) {
    if (input && input.value != null) {
        input.value = input.value.toUpperCase().replace(/\s+/g, '');
    }
}

/* ---------- reportGeneration.jsp: tables and their row counts ---------- */

var currentReportType = 'br100';

function resetReportPage(reportType) {
    currentReportType = reportType;
    var div = document.getElementById('tableDiv');
    if (div) {
        div.innerHTML = '';
    }
    var all = document.getElementById('selectAllTables');
    if (all) {
        all.checked = false;
    }
}

function reportCheckedValues(name) {
    var inputs = document.getElementsByName(name);
    var values = [];
    for (var i = 0; i < inputs.length; i++) {
        if (inputs[i].checked) {
            values.push(inputs[i].value);
        }
    }
    return values;
}

// Asks TreeNodeEditorServlet for the tables of the menu holding rows of the selected labels
// (getTableRows, or getTableRowsForComparisonReport) and lists them as check boxes
// "br100Tables" (ids table_<id>).
function renderTableRows(rootMenuId, rootMenuPrompt, scenarioId) {
    var div = document.getElementById('tableDiv');
    if (!div) {
        return;
    }
    var params = 'rootMenuId=' + encodeURIComponent(rootMenuId) + '&rootMenuPrompt=' + encodeURIComponent(rootMenuPrompt);
    var command = 'getTableRows';
    var i;
    if (currentReportType == 'comparison') {
        command = 'getTableRowsForComparisonReport';
        var source = reportCheckedValues('comparisonReportSourceFilters');
        var target = reportCheckedValues('comparisonReportTargetFilters');
        for (i = 0; i < source.length; i++) params += '&filters=' + encodeURIComponent(source[i]);
        for (i = 0; i < target.length; i++) params += '&targetFilters=' + encodeURIComponent(target[i]);
        if (source.length == 0 && target.length == 0) {
            div.innerHTML = '';
            return;
        }
    } else {
        var filters = reportCheckedValues(currentReportType == 'audit' ? 'auditReportSourceFilters' : 'br100ReportSourceFilters');
        if (filters.length == 0) {
            div.innerHTML = '';
            return;
        }
        for (i = 0; i < filters.length; i++) params += '&filters=' + encodeURIComponent(filters[i]);
        params += '&isAudit=' + (currentReportType == 'audit');
        if (scenarioId != null && scenarioId != 'null') {
            params += '&scenarioId=' + encodeURIComponent(scenarioId);
        }
    }
    var empty = document.getElementById('isEmptyTablesEmbedded') || document.getElementsByName('isEmptyTablesEmbedded')[0];
    params += '&isEmptyTablesEmbedded=' + (empty && empty.checked ? 'true' : 'false');
    div.innerHTML = 'Loading...';
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("POST", "TreeNodeEditorServlet", true);
    req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    req.onreadystatechange = function() {
        if (req.readyState != 4) {
            return;
        }
        if (req.status != 200 || !req.responseXML) {
            div.innerHTML = 'Unable to list the tables (status ' + req.status + ').';
            return;
        }
        var tables = req.responseXML.getElementsByTagName('table');
        var html = '';
        for (var k = 0; k < tables.length; k++) {
            var t = tables[k];
            var id = t.getAttribute('id');
            var count = t.getAttribute('dataRows');
            if (count == null) {
                count = t.getAttribute('sourceRows') + ' / ' + t.getAttribute('targetRows');
            }
            html += '<input type="checkbox" id="table_' + id + '" name="br100Tables" value="' + id
                + '" onclick="ProjectCommand.checkSelectAllCondition(this, \'table_\', document.getElementById(\'selectAllTables\'), true)"/> '
                + String(t.getAttribute('name')).replace(/&/g, '&amp;').replace(/</g, '&lt;') + ' (' + count + ')<br/>';
        }
        div.innerHTML = html == '' ? 'No table.' : html;
    };
    req.send("command=" + command + "&" + params);
}
