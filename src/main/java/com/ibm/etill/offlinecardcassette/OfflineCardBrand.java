package com.ibm.etill.offlinecardcassette;

import com.ibm.etill.framework.archive.ETillArchive;

/**
 A card brand defined for a merchant's account of the OfflineCard cassette.
 <p>
 Brands are read from the OFFLINECARDBRAND table, which the framework's setup fills.
 */

public final class OfflineCardBrand implements OfflineCardConstants {

    /**
     The brand's identifier, such as VISA.
     */

    private String objBrandId = null;

    /**
     Instantiates the brand with the given identifier.
     @param argBrandId          Brand identifier.
     */

    private OfflineCardBrand(String argBrandId) {
        objBrandId = argBrandId;
    }

    /**
     Finds the brand defined for the merchant's account.
     @param argMerchantNumber   Merchant number.
     @param argAccountNumber    Account number.
     @param argBrandId          Brand identifier.
     @return                    The brand, or null if it is not defined for the account.
     */

    public static OfflineCardBrand obtainObject(String argMerchantNumber, String argAccountNumber, String argBrandId) {
        // All three columns must match, so a brand defined only for another account of the
        // merchant gives null. An SQL failure is logged as message 4006 and also gives null.
        String varBrandId = OfflineCardAccount.readFirstValue(new StringBuffer(" SELECT ").append("BrandId").append(" FROM ").append(ETillArchive.geteTillDatabaseOwner()).append(".").append("OFFLINECARDBRAND").append(" WHERE ").append("MerchantNumber").append(" = ? AND ").append("AccountNumber").append(" = ? AND ").append("BrandId").append(" = ?").toString(), "4006", argMerchantNumber, argAccountNumber, argBrandId);
        return (varBrandId == null) ? null : new OfflineCardBrand(varBrandId);
    }
}
