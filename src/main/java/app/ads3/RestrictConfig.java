/*
 * Empty serializable type used as the Gson parse target in AdRestrictManager.applyRestrict.
 */
package app.ads3;

import java.io.Serializable;

public abstract class RestrictConfig implements Serializable {
}
