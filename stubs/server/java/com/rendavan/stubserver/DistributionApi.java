// Stand-in for the company's web API: the fleet's distribution (vehicles and today's mileage) per
// country, or per district of one country.
package com.rendavan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.rendavan.stubserver.StubServer.ApiError;
import static com.rendavan.stubserver.StubServer.array;
import static com.rendavan.stubserver.StubServer.obj;

final class DistributionApi {
    private DistributionApi() {
    }

    /** GET vehicles/distribution?groupBy=Country|District&country=ISO */
    static JsonElement handle(Req r) {
        if (!r.is("GET", 2)) return null;
        r.user();
        Fleet f = StubServer.fleet;
        String groupBy = r.query.getOrDefault("groupBy", ""), country = r.query.getOrDefault("country", "");
        boolean byDistrict = groupBy.equals("District");
        if (!byDistrict && !groupBy.equals("Country")) throw new ApiError(400, "groupBy must be Country or District");
        long today = f.dayStart(f.now);
        Map<String, double[]> groups = new TreeMap<>();       // group -> {vehicles, mileage}
        for (Fleet.Vehicle v : f.vehicles) {
            if (byDistrict && !v.country.equalsIgnoreCase(country)) continue;
            double[] g = groups.computeIfAbsent(byDistrict ? v.district : v.country, k -> new double[2]);
            g[0]++;
            g[1] += f.kmDriven(v, today, f.now);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, double[]> g : groups.entrySet()) {
            String iso = byDistrict ? country.toUpperCase() : g.getKey();
            out.add(obj("countryISO", iso, "country", f.countries.get(iso), "district", byDistrict ? g.getKey() : null,
                    "numberOfVehicles", (int) g.getValue()[0], "mileage", Fleet.round(g.getValue()[1], 1)));
        }
        return array(out);
    }
}
