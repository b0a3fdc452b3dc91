// Stand-in for the AdColony SDK's ad options (see AdColony): it holds nothing.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
