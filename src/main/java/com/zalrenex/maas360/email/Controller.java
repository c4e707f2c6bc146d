//SKEL
package com.zalrenex.maas360.email;
public class Controller {}
