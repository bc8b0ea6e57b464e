/*
 * Plain holder for three public, mutable strings, each set once by the constructor.
 */
package com.info.familyplug.Model;

public class ReceivingTimeModel {
    public String receivingTimeId;
    public String receiveTo;
    public String receiveFrom;

    public ReceivingTimeModel(String receivingTimeId, String receiveTo, String receiveFrom){
        this.receivingTimeId = receivingTimeId;
        this.receiveTo = receiveTo;
        this.receiveFrom = receiveFrom;
    }
}
