package com.lorrodor.nblvyou.view;

/**
 * 显示大图activity回调接口
 */
public interface IBigImageView {
}
