/*
 * Small AJAX helpers of the repository tree (treeView.jsp): XML requests and parsing.
 */
function getXMLHttpRequest() {
    if (window.XMLHttpRequest) {
        return new XMLHttpRequest();
    }
    return new ActiveXObject("Microsoft.XMLHTTP");
}

// Parses an XML string into a document (used for the tree's XSLT stylesheet).
function getXMLDOM(xmlString) {
    if (window.DOMParser) {
        return new DOMParser().parseFromString(xmlString, "text/xml");
    }
    var doc = new ActiveXObject("Microsoft.XMLDOM");
    doc.async = false;
    doc.loadXML(xmlString);
    return doc;
}

// GETs url and hands the XML document (or null) and the raw text to callback.
function sendXMLRequest(url, callback) {
    var req = getXMLHttpRequest();
    req.open("GET", url, true);
    req.onreadystatechange = function() {
        if (req.readyState == 4) {
            var doc = req.responseXML;
            if ((!doc || !doc.documentElement) && req.responseText) {
                doc = getXMLDOM(req.responseText);
            }
            callback(req.status, doc, req.responseText);
        }
    };
    req.send(null);
}
