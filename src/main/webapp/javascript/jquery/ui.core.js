/*
 * reportGeneration.jsp loads this before ui.tabs.js; the tabs need nothing from it but the
 * jQuery.ui namespace.
 */
(function(jQuery) {
    jQuery.ui = jQuery.ui || { version: 'configurator' };
})(jQuery);
