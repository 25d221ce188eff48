/*
 * Checkout settings: a chosen address, an integer exchange value and a pay type.
 */
package com.ralrelia.jewelryshopper.model;

public class CheckoutConfig {
    public Address addressResultVO;
    public int exchangeLinesInt;
    public String payType;
}
