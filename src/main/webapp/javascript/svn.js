/*
 * project.jsp: the users permission rows of the selected group (select id "userGroupSelector",
 * field "projectId"), from ProjectServlet command=getUsersByGroupId (XML <result> of <tr> rows
 * with the read-/write-/execute-/lib-<userId> checkboxes and the projectOwnerId radio).
 */
function reRenderUserPermissionsTable(table) {
    if (!table) {
        return;
    }
    var group = document.getElementById('userGroupSelector');
    var projectField = document.getElementsByName('projectId')[0];
    if (!group || !projectField) {
        return;
    }
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("POST", "ProjectServlet", true);
    req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    req.onreadystatechange = function() {
        if (req.readyState != 4) {
            return;
        }
        if (req.status != 200) {
            alert('Unable to load the users of the group (status ' + req.status + ').');
            return;
        }
        var text = req.responseText;
        var start = text.indexOf('<result>');
        var end = text.lastIndexOf('</result>');
        var rows = (start != -1 && end != -1) ? text.substring(start + 8, end) : '';
        var header = '<tr><th class="tableHeader1">User</th><th class="tableHeader1">Read</th>'
            + '<th class="tableHeader1">Write</th><th class="tableHeader1">Execute</th>'
            + '<th class="tableHeader1">Librarian</th><th class="tableHeader1">Owner</th></tr>';
        // table.innerHTML is read-only on tables in some browsers: rebuild through a wrapper
        var wrapper = document.createElement('div');
        wrapper.innerHTML = '<table>' + header + rows + '</table>';
        var newTable = wrapper.getElementsByTagName('table')[0];
        while (table.rows.length > 0) {
            table.deleteRow(0);
        }
        var newRows = newTable.rows;
        for (var i = 0; i < newRows.length; i++) {
            var row = table.insertRow(table.rows.length);
            row.innerHTML = newRows[i].innerHTML;
        }
    };
    req.send("command=getUsersByGroupId&GROUP_ID=" + encodeURIComponent(group.value)
        + "&projectId=" + encodeURIComponent(projectField.value));
}
