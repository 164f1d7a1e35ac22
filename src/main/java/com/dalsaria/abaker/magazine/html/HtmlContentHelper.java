/*
 * Injects a jQuery script before the closing body tag that shows elements whose class contains
 * "dodatek_" and loads images of class noload from their _src attribute.
 */
package com.dalsaria.abaker.magazine.html;

public class HtmlContentHelper {
    public static String unlockAddsJS(String content) {

        final String UNLOCK_HTML_SCRIPT = "<script>$(document).ready(function() {\n" +
                "    $('*[class*=\\\"dodatek_\\\"]').css('display', 'block');\n" +
                "    $('img.noload').each(function(image) {\n" +
                "        this.src = $(this).attr('_src');\n" +
                "    });\n" +
                "});</script>";

        // Every "</body>" gets the script; content without one comes back unchanged.
        return content.replace("</body>", UNLOCK_HTML_SCRIPT + "</body>");
    }
}
