//SKEL
package com.zalrenex.maas360.email.activity.setup;
public class AccountCommitter {}
