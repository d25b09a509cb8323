package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * A JustGiving fundraising page as the JustGiving API returns it. The participant details screen
 * only passes it on to its view; no field is read yet.
 */
public class JustGivingFundraisingEntity {
}
