package ads.mediation;

import org.json.JSONObject;

/** The adapter's server parameters, as the JSON they were sent in. */
public final class ServerParameters {
    public final JSONObject parameters;

    public ServerParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
