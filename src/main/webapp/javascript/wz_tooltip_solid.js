/* Tooltips of scr_generatesummary.jsp: Tip(html) on click shows a box next to the mouse until it is clicked, UnTip() hides it. */
var wzTipBox = null;
var wzTipX = 0, wzTipY = 0;
document.addEventListener('mousemove', function(e) { wzTipX = e.pageX; wzTipY = e.pageY; }, false);

function Tip(html) {
    if (!wzTipBox) {
        wzTipBox = document.createElement('div');
        wzTipBox.style.position = 'absolute';
        wzTipBox.style.zIndex = 5000;
        wzTipBox.style.backgroundColor = '#ffffe0';
        wzTipBox.style.border = '1px solid #cccc99';
        wzTipBox.style.padding = '3px';
        wzTipBox.style.fontSize = '9pt';
        document.body.appendChild(wzTipBox);
    }
    wzTipBox.innerHTML = html;
    wzTipBox.style.left = (wzTipX + 12) + 'px';
    wzTipBox.style.top = (wzTipY + 12) + 'px';
    wzTipBox.style.display = 'block';
}

function UnTip() {
    if (wzTipBox) {
        wzTipBox.style.display = 'none';
    }
}

document.addEventListener('click', function(e) {
    if (wzTipBox && e.target == wzTipBox) {
        UnTip();
    }
}, false);
