package com.ibm.etill.offlinecardcassette;

/**
 The constants of the OfflineCard cassette, shared by the classes that implement it.
 */

public interface OfflineCardConstants {
}
