/*
 * Tabs of reportGeneration.jsp: jQuery('#container > ul').tabs() turns each "li > a[href=#panel]"
 * of the list into a tab showing its panel (the first one at first) and hiding the others.
 */
(function(jQuery) {
    jQuery.fn.tabs = function() {
        return this.each(function() {
            var list = jQuery(this);
            var links = list.find('li > a');
            list.addClass('ui-tabs-nav');
            function select(index) {
                links.each(function(i) {
                    var panel = jQuery(jQuery(this).attr('href'));
                    panel.addClass('ui-tabs-panel');
                    if (i == index) {
                        jQuery(this).parent().addClass('ui-tabs-selected');
                        panel.removeClass('ui-tabs-hide').show();
                    } else {
                        jQuery(this).parent().removeClass('ui-tabs-selected');
                        panel.addClass('ui-tabs-hide').hide();
                    }
                });
            }
            links.each(function(i) {
                jQuery(this).click(function(event) {
                    event.preventDefault();
                    select(i);
                });
            });
            select(0);
        });
    };
})(jQuery);
