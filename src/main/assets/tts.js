/*
 * Read-aloud of the EPUB reader. TTS.start() hands the text of the first paragraph on screen to
 * the app (TextSelection.speechText); the app calls TTS.next() when it has spoken it. At the end
 * of the chapter the app is told to stop (stopTtsOnpageEnd); a page without text is reported
 * (ContentNotAvailable).
 */
var TTS = (function () {
    var blocks = [];
    var current = -1;

    function collect() {
        var all = document.body ? document.body.querySelectorAll('p,h1,h2,h3,h4,h5,h6,li,blockquote,td,figcaption') : [];
        var list = [];
        for (var i = 0; i < all.length; i++) {
            if (/\S/.test(all[i].textContent)) {
                list.push(all[i]);
            }
        }
        return list;
    }

    function firstOnScreen(list) {
        for (var i = 0; i < list.length; i++) {
            var rect = list[i].getBoundingClientRect();
            if (rect.bottom > 0 && rect.right > 0) {
                return i;
            }
        }
        return 0;
    }

    function mark(index) {
        for (var i = 0; i < blocks.length; i++) {
            blocks[i].classList.remove('tts-reading');
        }
        if (index >= 0 && index < blocks.length) {
            blocks[index].classList.add('tts-reading');
        }
    }

    function speak() {
        if (current >= blocks.length) {
            mark(-1);
            TextSelection.stopTtsOnpageEnd();
            return;
        }
        mark(current);
        TextSelection.speechText(blocks[current].textContent);
    }

    return {
        start: function () {
            blocks = collect();
            if (blocks.length === 0) {
                TextSelection.ContentNotAvailable();
                return;
            }
            current = firstOnScreen(blocks);
            speak();
        },
        next: function () {
            if (current < 0) {
                return;
            }
            current++;
            speak();
        },
        stop: function () {
            current = -1;
            mark(-1);
        }
    };
})();
