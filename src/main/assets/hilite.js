/*
 * Highlights and notes of the EPUB reader. A mark is a set of <span> elements that carry the
 * class "dt<id>" of its database row. Its place is kept as a Base64 text of two points, each the
 * path of element indexes from <body> and a count of characters into that element's text,
 * "2/0:5,2/0:42" (marks left out of both), which the reader stores and hands back to apply the mark again when the chapter is shown.
 * Results go to the app through the TextSelection bridge; a tap on a mark is reported as an
 * alert "CLASS <highlight|note> dt<id>".
 */
var Hilite = (function () {

    function isMark(node) {
        return node.nodeType === 1 && node.classList.contains('hilite-mark');
    }

    /* An element's place is its index among the element children of its parent, marks left out,
       at each level below <body>, e.g. "2/0". Marks never change it. */
    function elementPath(el) {
        var steps = [];
        while (el && el !== document.body) {
            var index = 0;
            for (var sib = el.previousElementSibling; sib; sib = sib.previousElementSibling) {
                if (!isMark(sib)) {
                    index++;
                }
            }
            steps.unshift(index);
            el = el.parentElement;
        }
        return steps.join('/');
    }

    function findElement(path) {
        var el = document.body;
        var steps = path === '' ? [] : path.split('/');
        for (var i = 0; i < steps.length && el; i++) {
            var count = parseInt(steps[i], 10);
            var found = null;
            for (var child = el.firstElementChild; child; child = child.nextElementSibling) {
                if (!isMark(child) && count-- === 0) {
                    found = child;
                    break;
                }
            }
            el = found;
        }
        return el;
    }

    function texts(el) {
        var list = [];
        var walker = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false);
        while (walker.nextNode()) {
            list.push(walker.currentNode);
        }
        return list;
    }

    /* A point is its element's path and the number of characters of the element's text before
       it, "2/0:15": the same whether or not marks have split the text. */
    function pointOf(container, offset) {
        var node = container;
        if (node.nodeType !== 3) {
            var before = 0;
            var list = texts(node);
            var child = node.childNodes[offset];
            for (var i = 0; i < list.length; i++) {
                if (child && (child === list[i] || child.compareDocumentPosition(list[i]) & Node.DOCUMENT_POSITION_FOLLOWING)) {
                    break;
                }
                before += list[i].length;
            }
            node = node.nodeType === 1 ? node : node.parentElement;
            offset = before;
        } else {
            node = node.parentNode;
            var list2 = texts(node);
            var chars = 0;
            for (var j = 0; j < list2.length && list2[j] !== container; j++) {
                chars += list2[j].length;
            }
            offset = chars + offset;
        }
        while (isMark(node)) {
            var parent = node.parentNode;
            var all = texts(parent);
            var first = texts(node)[0];
            var add = 0;
            for (var k = 0; k < all.length && all[k] !== first; k++) {
                add += all[k].length;
            }
            offset += add;
            node = parent;
        }
        return elementPath(node) + ':' + offset;
    }

    function resolve(point) {
        var at = point.lastIndexOf(':');
        var el = findElement(point.substring(0, at));
        var offset = parseInt(point.substring(at + 1), 10);
        if (!el) {
            return null;
        }
        var list = texts(el);
        for (var i = 0; i < list.length; i++) {
            if (offset <= list[i].length) {
                return { node: list[i], offset: offset };
            }
            offset -= list[i].length;
        }
        return null;
    }

    function encode(text) {
        return btoa(unescape(encodeURIComponent(text)));
    }

    function decode(text) {
        return decodeURIComponent(escape(atob(text)));
    }

    function serialize(range) {
        return encode(pointOf(range.startContainer, range.startOffset) + ','
                + pointOf(range.endContainer, range.endOffset));
    }

    function deserialize(serialized) {
        var points = decode(serialized).split(',');
        var start = resolve(points[0]);
        var end = resolve(points[1]);
        if (!start || !end) {
            return null;
        }
        var range = document.createRange();
        range.setStart(start.node, start.offset);
        range.setEnd(end.node, end.offset);
        return range;
    }

    /* Wraps every text piece of the range in a span of the mark. */
    function wrap(range, cls, color, kind) {
        var texts = [];
        var root = range.commonAncestorContainer;
        if (root.nodeType === 3) {
            texts.push(root);
        } else {
            var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
            while (walker.nextNode()) {
                if (range.intersectsNode(walker.currentNode)) {
                    texts.push(walker.currentNode);
                }
            }
        }
        for (var i = 0; i < texts.length; i++) {
            var text = texts[i];
            var from = text === range.startContainer ? range.startOffset : 0;
            var to = text === range.endContainer ? range.endOffset : text.length;
            if (to <= from || !/\S/.test(text.data.substring(from, to))) {
                continue;
            }
            if (to < text.length) {
                text.splitText(to);
            }
            if (from > 0) {
                text = text.splitText(from);
            }
            var span = document.createElement('span');
            span.className = cls + ' hilite-mark hilite-' + kind + (color === 'underline' ? ' hilite-underline' : '');
            if (!document.getElementById(cls)) {
                /* the reader goes to a mark by its "dt<id>" as an element id */
                span.id = cls;
            }
            if (color !== 'underline') {
                span.style.backgroundColor = color;
            }
            span.addEventListener('click', function (event) {
                event.stopPropagation();
                alert('CLASS ' + kind + ' ' + cls);
            }, false);
            text.parentNode.insertBefore(span, text);
            span.appendChild(text);
        }
    }

    function unwrap(cls) {
        var marks = document.getElementsByClassName(cls);
        while (marks.length > 0) {
            var span = marks[0];
            var parent = span.parentNode;
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }

    function currentRange() {
        var selection = window.getSelection();
        if (!selection || selection.rangeCount === 0 || selection.isCollapsed) {
            return null;
        }
        return selection.getRangeAt(0);
    }

    function make(cls, color, kind) {
        var range = currentRange();
        if (!range) {
            return null;
        }
        var result = { range: serialize(range), text: range.toString() };
        wrap(range, cls, color, kind);
        window.getSelection().removeAllRanges();
        return result;
    }

    function apply(serialized, cls, color, kind) {
        if (!serialized || serialized === 'null' || document.getElementsByClassName(cls).length > 0) {
            return;
        }
        try {
            var range = deserialize(serialized);
            if (range) {
                wrap(range, cls, color, kind);
            }
        } catch (e) {
            TextSelection.showLog('Hilite: ' + e);
        }
    }

    return {
        makeHighlight: function (cls, color) {
            var made = make(cls, color, 'highlight');
            TextSelection.addHighLightToDatabase(made ? made.range : '', made ? made.text : '');
        },
        makeNote: function (cls, color) {
            var made = make(cls, color, 'note');
            TextSelection.addNoteToDatabase(made ? made.range : '', made ? made.text : '', cls);
        },
        removeHighlight: function (cls) {
            unwrap(cls);
        },
        removeNote: function (cls) {
            unwrap(cls);
        },
        applyHighlightFromXpath: function (serialized, cls, color) {
            apply(serialized, cls, color, 'highlight');
        },
        applyNoteFromXpath: function (serialized, cls, color) {
            apply(serialized, cls, color, 'note');
        }
    };
})();

/* Called by the settings panel after a theme was picked: the reader takes the theme over. */
function display(theme) {
    TextSelection.updateUIForthemeChange(theme);
}
