/*
 * Collects eleven string values through a chained builder and turns them into a map keyed by fixed
 * event names. build() passes the builder to the private constructor. The constructor logs a
 * warning for each value that is null or empty but stores it anyway, so the map always holds all
 * eleven keys, some possibly mapped to null or "".
 */
package app.ads4;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.ads3.AdLog;

public class AdLtvEvent {
   /**
    * Filled once in the constructor. getParameters hands out this same map, not a copy, so callers
    * that change it change the event.
    */
   private final Map<String, String> parameters;

   public Map<String, String> getParameters() {
      return this.parameters;
   }

   /**
    * TextUtils.isEmpty is true for both null and "". A warning never stops construction: an unset
    * value still becomes a key, with a null value.
    */
   private AdLtvEvent(AdLtvBuilder builder) {
      if (TextUtils.isEmpty(builder.adLtvTop10)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top10Percent");
      }

      if (TextUtils.isEmpty(builder.adLtvTop20)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top20Percent");
      }

      if (TextUtils.isEmpty(builder.adLtvTop30)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top30Percent");
      }

      if (TextUtils.isEmpty(builder.adLtvTop40)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top40Percent");
      }

      if (TextUtils.isEmpty(builder.adLtvTop50)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top50Percent");
      }

      if (TextUtils.isEmpty(builder.adLtvTop60)) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top60Percent");
      }

      if (TextUtils.isEmpty(builder.adImpressionRevenue)) {
         AdLog.warn("Lack of token for event:Ad_Impression_Revenue");
      }

      if (TextUtils.isEmpty(builder.totalAdsRevenue001)) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_001");
      }

      if (TextUtils.isEmpty(builder.totalAdsRevenueM)) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_m");
      }

      if (TextUtils.isEmpty(builder.totalAdsRevenueN)) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_n");
      }

      if (TextUtils.isEmpty(builder.totalAdsRevenueFb)) {
         AdLog.warn("Lack of token for event:total_ads_revenue_fb");
      }

      // HashMap keeps no insertion order. Note that the key total_ads_revenue_fb is lower case,
      // unlike the others, so readers must match it exactly.
      this.parameters = new HashMap<>();
      this.parameters.put("AdLTV_OneDay_Top10Percent", builder.adLtvTop10);
      this.parameters.put("AdLTV_OneDay_Top20Percent", builder.adLtvTop20);
      this.parameters.put("AdLTV_OneDay_Top30Percent", builder.adLtvTop30);
      this.parameters.put("AdLTV_OneDay_Top40Percent", builder.adLtvTop40);
      this.parameters.put("AdLTV_OneDay_Top50Percent", builder.adLtvTop50);
      this.parameters.put("AdLTV_OneDay_Top60Percent", builder.adLtvTop60);
      this.parameters.put("Ad_Impression_Revenue", builder.adImpressionRevenue);
      this.parameters.put("Total_Ads_Revenue_001", builder.totalAdsRevenue001);
      this.parameters.put("total_ads_revenue_fb", builder.totalAdsRevenueFb);
      this.parameters.put("Total_Ads_Revenue_m", builder.totalAdsRevenueM);
      this.parameters.put("Total_Ads_Revenue_n", builder.totalAdsRevenueN);
   }

   /**
    * Each setter overwrites one field and returns this builder, so calls chain. Setting a field
    * twice keeps the last value, and a field never set stays null.
    */
   public static class AdLtvBuilder {
      private String adLtvTop10;
      private String adLtvTop20;
      private String adLtvTop30;
      private String adLtvTop40;
      private String adLtvTop50;
      private String adLtvTop60;
      private String adImpressionRevenue;
      private String totalAdsRevenue001;
      private String totalAdsRevenueFb;
      private String totalAdsRevenueM;
      private String totalAdsRevenueN;

      /**
       * Can be called more than once. Each call makes a new event and map from the fields as they
       * are at that moment.
       */
      public AdLtvEvent build() {
         return new AdLtvEvent(this);
      }

      public AdLtvBuilder setTotalAdsRevenueFb(String value) {
         this.totalAdsRevenueFb = value;
         return this;
      }

      public AdLtvBuilder setTotalAdsRevenueM(String value) {
         this.totalAdsRevenueM = value;
         return this;
      }

      public AdLtvBuilder setTotalAdsRevenueN(String value) {
         this.totalAdsRevenueN = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop10(String value) {
         this.adLtvTop10 = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop20(String value) {
         this.adLtvTop20 = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop30(String value) {
         this.adLtvTop30 = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop40(String value) {
         this.adLtvTop40 = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop50(String value) {
         this.adLtvTop50 = value;
         return this;
      }

      public AdLtvBuilder setAdLtvTop60(String value) {
         this.adLtvTop60 = value;
         return this;
      }

      public AdLtvBuilder setAdImpressionRevenue(String value) {
         this.adImpressionRevenue = value;
         return this;
      }

      public AdLtvBuilder setTotalAdsRevenue001(String value) {
         this.totalAdsRevenue001 = value;
         return this;
      }
   }
}
