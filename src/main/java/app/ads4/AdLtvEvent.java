package app.ads4;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.ads3.AdLog;

/**
 * Parameter map for ad LTV reporting, built once from an AdLtvBuilder. getParameters returns the
 * live map, not a copy.
 */
public class AdLtvEvent {
   private final Map parameters;

   public Map getParameters() {
      return this.parameters;
   }

   /**
    * A missing value only logs a warning. The event is still built, and the key then maps to null
    * or "".
    */
   private AdLtvEvent(AdLtvBuilder builder) {
      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop10(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top10Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop20(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top20Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop30(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top30Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop40(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top40Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop50(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top50Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdLtvTop60(builder))) {
         AdLog.warn("Lack of token for event:AdLTV_OneDay_Top60Percent");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getAdImpressionRevenue(builder))) {
         AdLog.warn("Lack of token for event:Ad_Impression_Revenue");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getTotalAdsRevenue001(builder))) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_001");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getTotalAdsRevenueM(builder))) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_m");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getTotalAdsRevenueN(builder))) {
         AdLog.warn("Lack of token for event:Total_Ads_Revenue_n");
      }

      if (TextUtils.isEmpty(AdLtvBuilder.getTotalAdsRevenueFb(builder))) {
         AdLog.warn("Lack of token for event:total_ads_revenue_fb");
      }

      // All eleven keys are always present. Their spelling and case match the warnings above,
      // including lowercase total_ads_revenue_fb.
      this.parameters = new HashMap();
      this.parameters.put("AdLTV_OneDay_Top10Percent", AdLtvBuilder.getAdLtvTop10(builder));
      this.parameters.put("AdLTV_OneDay_Top20Percent", AdLtvBuilder.getAdLtvTop20(builder));
      this.parameters.put("AdLTV_OneDay_Top30Percent", AdLtvBuilder.getAdLtvTop30(builder));
      this.parameters.put("AdLTV_OneDay_Top40Percent", AdLtvBuilder.getAdLtvTop40(builder));
      this.parameters.put("AdLTV_OneDay_Top50Percent", AdLtvBuilder.getAdLtvTop50(builder));
      this.parameters.put("AdLTV_OneDay_Top60Percent", AdLtvBuilder.getAdLtvTop60(builder));
      this.parameters.put("Ad_Impression_Revenue", AdLtvBuilder.getAdImpressionRevenue(builder));
      this.parameters.put("Total_Ads_Revenue_001", AdLtvBuilder.getTotalAdsRevenue001(builder));
      this.parameters.put("total_ads_revenue_fb", AdLtvBuilder.getTotalAdsRevenueFb(builder));
      this.parameters.put("Total_Ads_Revenue_m", AdLtvBuilder.getTotalAdsRevenueM(builder));
      this.parameters.put("Total_Ads_Revenue_n", AdLtvBuilder.getTotalAdsRevenueN(builder));
   }

   /**
    * Fluent builder: setters return this so calls chain, and a field never set stays null.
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
       * Static getters that take the builder. A null builder throws NullPointerException.
       */
      public static String getAdLtvTop10(AdLtvBuilder builder) {
         return builder.adLtvTop10;
      }

      public static String getAdLtvTop20(AdLtvBuilder builder) {
         return builder.adLtvTop20;
      }

      public static String getTotalAdsRevenueFb(AdLtvBuilder builder) {
         return builder.totalAdsRevenueFb;
      }

      public static String getAdLtvTop30(AdLtvBuilder builder) {
         return builder.adLtvTop30;
      }

      public static String getAdLtvTop40(AdLtvBuilder builder) {
         return builder.adLtvTop40;
      }

      public static String getAdLtvTop50(AdLtvBuilder builder) {
         return builder.adLtvTop50;
      }

      public static String getAdLtvTop60(AdLtvBuilder builder) {
         return builder.adLtvTop60;
      }

      public static String getAdImpressionRevenue(AdLtvBuilder builder) {
         return builder.adImpressionRevenue;
      }

      public static String getTotalAdsRevenue001(AdLtvBuilder builder) {
         return builder.totalAdsRevenue001;
      }

      public static String getTotalAdsRevenueM(AdLtvBuilder builder) {
         return builder.totalAdsRevenueM;
      }

      public static String getTotalAdsRevenueN(AdLtvBuilder builder) {
         return builder.totalAdsRevenueN;
      }

      /**
       * Each call makes a new event from the current fields. The builder can be reused, and later
       * changes do not alter events already built.
       */
      public AdLtvEvent build() {
         return new AdLtvEvent(this);
      }

      /**
       * A second call overwrites the earlier value. null or "" leads to a warning at build time.
       */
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
