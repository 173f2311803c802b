/*
 * Lazily created singleton that finds a helper class by name through reflection and calls its
 * setUnityAdsGdprConsent(Context). If the class is absent, applyGdprConsent returns without doing
 * anything. Reflection failures are logged and not rethrown.
 */
package app.ads3;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityAdsGdprBridge {
    public static volatile UnityAdsGdprBridge instance;
    public Class utilClass;

    public UnityAdsGdprBridge(){
        try{
            utilClass = Class.forName("com.prilaren.unity.adapter.OxUnitAdsGdprUtil");
        }catch (ClassNotFoundException e){
            AdLog.debug("OxTAPlugin not found");
        }
    }

    public static UnityAdsGdprBridge getInstance(){
        // Double-checked locking on the volatile field creates only one instance.
        if (instance == null){
            synchronized(UnityAdsGdprBridge.class){
                if (instance == null){
                    instance = new UnityAdsGdprBridge();
                }
            }
        }
        return instance;
    }


    public void applyGdprConsent(Context context, boolean consent){
        if(utilClass == null){
            return;
        }
        try {
            // Reads the static INSTANCE field and uses it as the target of the invoked method.
            Object instance = utilClass.getField("INSTANCE").get(null);
            Method method = utilClass.getDeclaredMethod("setUnityAdsGdprConsent", Context.class);
            method.invoke(instance, context);
        }catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            AdLog.error("Internal error in OxUnityClass:"+e);
        }

    }
}
