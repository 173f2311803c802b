/*
 * Reads the "parameter" string from a server Bundle, parses it as a JSON object and wraps the
 * result in ServerParameters.
 */
package ads.mediation;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ServerParametersParser} is responsible for parsing and validating ad network's server parameters.
 */
public final class ServerParametersParser {

  public static ServerParameters parse(final Bundle serverParameters) throws JSONException {
      final String param = serverParameters.getString("parameter");
      if (param != null) {
          JSONObject jsonParam = new JSONObject(param);
          return new ServerParameters(jsonParam);
      } else {
          // A missing key raises the same JSONException type as malformed JSON, so callers handle
          // both through one catch.
          throw new JSONException("Server parameter must be not null");
      }
  }
}
