// Stand-in for the Lingwan SDK's screen orientation constant, which cannot be had.
package com.lingwan.lssuedsdk.bean.info;

public enum Orientation {
    LANDSCAPE
}
