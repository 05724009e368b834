// Stand-in for the Adjust SDK's attribution: the fields the code reads.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String fbInstallReferrer;
    public String creative;
    public String trackerName;
}
