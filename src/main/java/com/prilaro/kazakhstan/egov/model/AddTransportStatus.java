package com.prilaro.kazakhstan.egov.model;

/**
 * Answer to adding a vehicle to the user's transport list. No field of it is read.
 */
public class AddTransportStatus {

}
