/*
 * Stand-in for the Keep marker annotation of an outside app-protection tool that no registry
 * serves: it only marks classes whose names must stay as they are.
 */
package com.qihoo.SdkProtected.locationsdkgd_support;

public @interface Keep {
}
