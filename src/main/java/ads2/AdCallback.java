/*
 * Callback interface that receives either a loaded ad object or a failure error.
 */
package ads2;

public interface AdCallback {
    void onFailure(Object error);

    void onSuccess(Object ad);
}
