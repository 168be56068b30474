/*
 * The few helpers of the Prototype style that the pages call:
 * $(id|element, ...), $$(cssSelector), Array#each, document.observe(eventName, handler)
 * with event.element() (and the "dom:loaded" event).
 */
function $(element) {
    if (arguments.length > 1) {
        var elements = [];
        for (var i = 0; i < arguments.length; i++) {
            elements.push($(arguments[i]));
        }
        return elements;
    }
    if (typeof element == 'string') {
        return document.getElementById(element);
    }
    return element;
}

function $$(selector) {
    var nodes = document.querySelectorAll(selector);
    var result = [];
    for (var i = 0; i < nodes.length; i++) {
        result.push(nodes[i]);
    }
    return result;
}

if (!Array.prototype.each) {
    Array.prototype.each = function(iterator) {
        for (var i = 0; i < this.length; i++) {
            iterator(this[i], i);
        }
        return this;
    };
}

function prototypeExtendEvent(e) {
    e = e || window.event;
    if (!e.element) {
        e.element = function() {
            var target = e.target || e.srcElement;
            if (target && target.nodeType == 3) {
                target = target.parentNode;
            }
            return target;
        };
    }
    return e;
}

document.observe = function(eventName, handler) {
    if (eventName == 'dom:loaded') {
        if (document.readyState == 'complete' || document.readyState == 'interactive') {
            setTimeout(function() { handler(prototypeExtendEvent({ target: document })); }, 0);
        } else {
            document.addEventListener('DOMContentLoaded', function(e) { handler(prototypeExtendEvent(e)); }, false);
        }
        return document;
    }
    document.addEventListener(eventName, function(e) { handler(prototypeExtendEvent(e)); }, false);
    return document;
};
