// Stand-in for the AdColony SDK's zone (see AdColony): it holds nothing.
package com.adcolony.sdk;

public class AdColonyZone {
}
