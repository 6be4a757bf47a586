/*
 * Requests a route between two locations and turns the first leg of the first route into a
 * Directions object: bounding box, total distance and duration, one flattened list of path points,
 * and one Step per instruction. Callers set origin and destination before execute(). execute()
 * builds the request from a resource template, signs it with UrlSigner and then hands over to the
 * Webservice base. parseJson overrides the base hook and fills directions. getDirections returns
 * whatever the latest parse left, which is an empty object before any response.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.location.Location;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.UrlSigner;
import com.rendavan.smartphone.data.Directions;
import com.rendavan.smartphone.data.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetDirections extends Webservice {

    /**
     * Created in the constructor, so getDirections does not return null before a response. Each
     * parse replaces it with a new instance, so a parse that fails halfway leaves a partly filled
     * object.
     */
    private Directions directions;
    /**
     * Both must be set before execute(), which reads their coordinates without a null check.
     */
    private Location origin;
    private Location destination;

    protected WS_GetDirections(Context context) {
        super(context);

        this.method = GET;
        show_loading = false;

        directions = new Directions();
    }

    public void setOrigin(Location origin) {
        this.origin = origin;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public Directions getDirections() {
        return directions;
    }

    /**
     * The template placeholders are filled in this order: origin as "lat,lng", destination as
     * "lat,lng", the locale string, the stored "language" preference and the client id. When the
     * preference is missing, the default locale is used with "_" turned into "-", so en_US becomes
     * en-US.
     */
    @Override
    public void execute() {
        // Replace placeholders with actual values
        String data = String.format(context.getResources().getString(R.string.ws_googleapis_directions), origin.getLatitude() + "," + origin.getLongitude(), destination.getLatitude() + "," + destination.getLongitude(), context.getResources().getString(R.string.locale), sharedPreferences.getString("language", Locale.getDefault().toString().replace("_", "-")), context.getString(R.string.client));

        try {
            // The signer signs only the path and query, and url is rebuilt as protocol + "://" +
            // host + the signed request. If any step throws, the trace is printed and url keeps
            // whatever value it already had.
            UrlSigner signer = new UrlSigner(context.getString(R.string.crypto_key));
            URL url_signer = new URL(data);
            String request = signer.signRequest(url_signer.getPath(), url_signer.getQuery());

            url = url_signer.getProtocol() + "://" + url_signer.getHost() + request;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, so the base request uses the signed url built above.
        super.execute();
    }

    @Override
    protected void parseJson(JSONObject obj) {

        if (obj != null) {
            try {
                directions = new Directions();

                // Only routes[0] is read. An empty routes array throws here, and the outer catch
                // sets success to false.
                JSONObject b = obj.getJSONArray("routes").getJSONObject(0).getJSONObject("bounds");

                // Bounds
                directions.setNortheast(new LatLng(
                        b.getJSONObject("northeast").getDouble("lat"),
                        b.getJSONObject("northeast").getDouble("lng")));

                directions.setSouthwest(new LatLng(
                        b.getJSONObject("southwest").getDouble("lat"),
                        b.getJSONObject("southwest").getDouble("lng")));

                // Route
                JSONObject r = obj.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                if (r != null) {
                    // Failures from here on are only logged and leave success unchanged, so the
                    // bounds can be set while distance, duration or steps are missing.
                    try {
                        // Distance
                        directions.setDistance(r.getJSONObject("distance").getDouble("value"));
                        // Duration
                        directions.setDuration(r.getJSONObject("duration").getDouble("value"));
                        // Steps
                        JSONArray j = r.getJSONArray("steps");
                        if (j != null) {
                            // Decoded points from every step are appended in step order, giving
                            // one continuous path for the whole leg.
                            ArrayList<LatLng> polylines = new ArrayList<>();
                            for (int i = 0; i < j.length(); i++) {
                                // A step with a missing or malformed polyline adds no points but
                                // still produces a Step below.
                                try {
                                    polylines.addAll(PolyUtil.decode(j.getJSONObject(i).getJSONObject("polyline").getString("points")));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // If distance text or html_instructions is missing, the exception
                                // skips the remaining steps and also skips setPolylines, because
                                // the catch at the end of the leg block handles it.
                                directions.addStep(new Step(
                                        j.getJSONObject(i).getJSONObject("distance").getString("text"),
                                        j.getJSONObject(i).getString("html_instructions")));
                            }
                            directions.setPolylines(polylines);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Error
                success = false;
            }
        } else {
            // Error
            success = false;
        }
    }
}
