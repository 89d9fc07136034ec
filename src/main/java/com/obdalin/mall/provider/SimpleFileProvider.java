package com.obdalin.mall.provider;

import android.support.v4.content.FileProvider;

/**
 * 安装包的 FileProvider（authority 为 包名 + ".installapk"，路径见 res/xml/file_paths.xml）
 */
public class SimpleFileProvider extends FileProvider {
}
