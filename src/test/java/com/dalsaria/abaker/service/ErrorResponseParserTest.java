/*
 * Checks how ErrorResponseParser turns a Retrofit error response into a two-element array. The
 * first element is the app string whose resource name the server sends as an error message, or the
 * generic unknown_server_error text; the second holds extra HTML or is empty. parse wraps a status
 * and body in Response.error, so each case varies only the body.
 */
package com.dalsaria.abaker.service;

import android.content.Context;

import com.dalsaria.abaker.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import pl.telleria.multikiosk.R;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ErrorResponseParserTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String[] parse(int status, String body) {
        Response<Void> response = Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body));
        return ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
    }

    @Test
    public void messageIsTheStringResourceTheServerNames() {
        // A single known error name gives its string, and the second element is empty.
        assertArrayEquals(new String[]{context.getString(R.string.e_wrong_credentials), ""},
                parse(401, "{\"error\":{\"message\":\"e_wrong_credentials\"}}"));
        // When a body has both "error" and "errors", the single error's message is the one used.
        assertEquals("error wins over errors", context.getString(R.string.e_user_not_found),
                parse(404, "{\"error\":{\"message\":\"e_user_not_found\"},\"errors\":[{\"message\":\"e_mail_taken\"}]}")[0]);
        // A name with no matching resource falls back to the generic message, as does an empty
        // errors list on the next line.
        assertEquals(context.getString(R.string.unknown_server_error), parse(400, "{\"error\":{\"message\":\"no_such_name\"}}")[0]);
        assertEquals(context.getString(R.string.unknown_server_error), parse(400, "{\"errors\":[]}")[0]);
        // A null response gives an array of two nulls, not the generic message.
        assertArrayEquals("no response, no message", new String[2],
                ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(null));
    }

    @Test
    public void aBodyThatIsNotJsonGivesTheGenericMessage() {
        String[] generic = {context.getString(R.string.unknown_server_error), ""};
        // Bodies that are not JSON, such as a gateway's HTML page or plain text, also give the
        // generic text with an empty second element.
        assertArrayEquals(generic, parse(502, "<html><body><h1>502 Bad Gateway</h1></body></html>"));
        assertArrayEquals(generic, parse(503, "Service Unavailable"));
    }

    @Test
    public void takenMailListsTheNewsstandsAsHtml() {
        // Only the second entry carries a newspaperList, and its names become bold list items, one
        // per line, inside a ul.
        String[] parsed = parse(409, "{\"errors\":[{\"message\":\"e_mail_taken\"},"
                + "{\"message\":\"e_mail_taken\",\"newspaperList\":[\"City Kiosk\",\"Tech\"]}]}");
        assertEquals(context.getString(R.string.e_mail_taken), parsed[0]);
        assertEquals("<ul>\n<li><b>City Kiosk</b></li>\n<li><b>Tech</b></li>\n</ul>", parsed[1]);
    }
}
