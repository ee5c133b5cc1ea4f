/*
 * Page script of the fixed-layout reader (EPUB3Reader): fits a pre-paginated page into the frame
 * the reader gives, turns pages on swipes, and marks the word being read aloud. It talks to the
 * reader through the Epub3Reader bridge.
 */
var epub3PageWidth = 0;
var epub3PageHeight = 0;

/* The page's own size: the viewport meta of a fixed-layout page, else the laid-out body. */
function getPageSize(fileExt) {
    var metas = document.getElementsByTagName('meta');
    for (var i = 0; i < metas.length; i++) {
        if (metas[i].getAttribute('name') === 'viewport') {
            var content = metas[i].getAttribute('content') || '';
            var width = /width\s*=\s*([0-9.]+)/.exec(content);
            var height = /height\s*=\s*([0-9.]+)/.exec(content);
            if (width && height) {
                return { width: parseFloat(width[1]), height: parseFloat(height[1]) };
            }
        }
    }
    if (fileExt === 'svg' && document.documentElement.getAttribute('viewBox')) {
        var box = document.documentElement.getAttribute('viewBox').split(/[\s,]+/);
        return { width: parseFloat(box[2]), height: parseFloat(box[3]) };
    }
    var body = document.body || document.documentElement;
    return { width: Math.max(body.scrollWidth, 1), height: Math.max(body.scrollHeight, 1) };
}

/* The scale that fits the page into width x height. */
function fitScale(size, width, height) {
    return Math.min(width / size.width, height / size.height);
}

function setCss() {
    var style = document.getElementById('epub3-reader-style');
    if (!style) {
        style = document.createElement('style');
        style.id = 'epub3-reader-style';
        style.textContent = 'html, body { margin: 0; padding: 0; overflow: hidden; }'
            + ' .epub3-highlight { background-color: #ffe066 !important; }';
        (document.head || document.documentElement).appendChild(style);
    }
}

/* Tells the reader the size of the frame the page needs at the scale that fits it. */
function getWebViewDimension(fileExt, width, height, scale) {
    var size = getPageSize(fileExt);
    var fit = fitScale(size, parseFloat(width), parseFloat(height)) * parseFloat(scale);
    epub3PageWidth = size.width;
    epub3PageHeight = size.height;
    Epub3Reader.setWebviewWidthAndHeight(String(size.width * fit), String(size.height * fit), String(fit));
}

function setStyleForWrapper() {
    var body = document.body;
    if (body) {
        body.style.transformOrigin = '0 0';
        body.style.webkitTransformOrigin = '0 0';
    }
}

/* Scales the page into the frame, and lets a tap on a word of a read-aloud page play it. */
function initOnload(fileExt, width, height, scale) {
    var size = getPageSize(fileExt);
    var fit = fitScale(size, parseFloat(width), parseFloat(height)) * parseFloat(scale);
    if (document.body) {
        document.body.style.width = size.width + 'px';
        document.body.style.height = size.height + 'px';
        document.body.style.transform = 'scale(' + fit + ')';
        document.body.style.webkitTransform = 'scale(' + fit + ')';
    }
    var words = document.querySelectorAll('[id]');
    for (var i = 0; i < words.length; i++) {
        if (words[i].children.length === 0 && words[i].textContent.trim().length > 0) {
            words[i].addEventListener('click', function (event) {
                Epub3Reader.startAudioForSelectedWord(this.id, window.location.href);
            });
        }
    }
}

/* A swipe to the left turns forward, to the right back. */
function registerSwipeListener() {
    if (typeof Hammer === 'undefined' || !document.body || document.body.epub3Swipe) {
        return;
    }
    var hammer = new Hammer(document.body);
    hammer.on('swipeleft', function () { Epub3Reader.nextPage(); });
    hammer.on('swiperight', function () { Epub3Reader.previousPage(); });
    document.body.epub3Swipe = hammer;
}

function highlight(id) {
    var element = document.getElementById(id);
    if (element) {
        element.classList.add('epub3-highlight');
    }
}

function removeClass(id) {
    var element = document.getElementById(id);
    if (element) {
        element.classList.remove('epub3-highlight');
    }
}
