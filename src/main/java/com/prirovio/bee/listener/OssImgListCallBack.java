/*
 * Callback that receives a whole list of image strings in one call.
 */
package com.prirovio.bee.listener;

import java.util.ArrayList;

public interface OssImgListCallBack {
    void imgListCallBack(ArrayList<String> imgList);
}
