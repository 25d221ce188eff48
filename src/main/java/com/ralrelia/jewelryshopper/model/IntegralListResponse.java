/*
 * Serializable points total together with its list of IntegralModel entries.
 */
package com.ralrelia.jewelryshopper.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IntegralListResponse implements Serializable {
    public int allPoints;
    public ArrayList<IntegralModel> trainPointResults;
}
