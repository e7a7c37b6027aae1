/*
 * Robolectric tests of how the REST factory turns an argument Bundle into an HTTP request. The
 * Bundle holds the URI, the parameters, the verb and an optional server configuration. The tests
 * cover the query encoding and the Authorization header for GET requests. They also cover form and
 * JSON bodies for POST, and a missing URI.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import net.elrivan.cdiscount.rest.HttpMethod;
import net.elrivan.cdiscount.rest.RestFactory;
import net.elrivan.cdiscount.rest.ServerConfig;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a request Bundle becomes an HTTP request.
 */
@RunWith(RobolectricTestRunner.class)
public class RestFactoryTest {

    /**
     * A null configuration leaves its key out of the Bundle. The POST test shows that no
     * Authorization header is then sent.
     */
    private static Bundle args(HttpMethod verb, Bundle params, ServerConfig config) {
        Bundle args = new Bundle();
        args.putParcelable("ARG_URI", Uri.parse("https://bca.api.example/v1/eligibility"));
        args.putParcelable("ARG_PARAMS", params);
        args.putSerializable("ARG_HTTP_METHOD", verb);
        if (config != null)
            args.putSerializable("ARG_SERVER_CONFIG", config);
        return args;
    }

    private static String body(HttpRequestBase request) throws Exception {
        // Works only for requests that carry a body, such as POST.
        return EntityUtils.toString(((HttpEntityEnclosingRequestBase) request).getEntity());
    }

    @Test
    public void getCarriesItsParamsInTheQueryAndIsSigned() {
        Bundle params = new Bundle();
        params.putString("email", "jean dupont@mail.example");
        HttpRequestBase request = RestFactory.buildRestRequest(args(HttpMethod.GET, params, ServerConfig.ELRIVAN_FOR_BCA));

        assertEquals("GET", request.getMethod());
        // In the raw query, the space is encoded as %20, not as a plus sign, and @ becomes %40.
        assertEquals("email=jean%20dupont%40mail.example", request.getURI().getRawQuery());
        // The header value splits on colons into at least three fields. The first field is the
        // configuration's public id, and the third always has 28 characters.
        String[] auth = request.getFirstHeader("Authorization").getValue().split(":");
        assertEquals(ServerConfig.ELRIVAN_FOR_BCA.getPublicId(), auth[0]);
        assertEquals(28, auth[2].length());
    }

    @Test
    public void postSendsAFormOrTheJsonObjectAlone() throws Exception {
        Bundle params = new Bundle();
        params.putString("email", "jean@mail.example");
        params.putInt("countCni", 2);
        HttpRequestBase form = RestFactory.buildRestRequest(args(HttpMethod.POST, params, null));
        assertNull(form.getFirstHeader("Authorization"));
        assertEquals("application/x-www-form-urlencoded",
                ((HttpEntityEnclosingRequestBase) form).getEntity().getContentType().getValue());
        // Both the string and the int parameter end up in the body, the int as its decimal text.
        assertTrue(body(form).contains("email=jean%40mail.example"));
        assertTrue(body(form).contains("countCni=2"));

        // With this key set, the body is that JSON string alone. The two other parameters, which
        // are still in the Bundle, are left out, as the exact body comparison shows.
        params.putString("only_json_object", "{\"InputMessage\":{\"Password\":\"cœur\"}}");
        HttpRequestBase json = RestFactory.buildRestRequest(args(HttpMethod.POST, params, null));
        assertEquals("application/json; charset=UTF-8", ((HttpEntityEnclosingRequestBase) json).getEntity().getContentType().getValue());
        // The non-ASCII character checks that the body keeps UTF-8, as its content type says.
        assertEquals("{\"InputMessage\":{\"Password\":\"cœur\"}}", body(json));
    }

    @Test
    public void noUriNoRequest() {
        Bundle args = args(HttpMethod.GET, null, null);
        args.remove("ARG_URI");
        // A missing URI gives null rather than an exception.
        assertNull(RestFactory.buildRestRequest(args));
    }
}
