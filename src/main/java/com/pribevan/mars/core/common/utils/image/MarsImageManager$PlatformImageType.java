/*
 * Two constants, Circle and Rectangle, that name the kinds of image shape.
 */
package com.pribevan.mars.core.common.utils.image;

public enum MarsImageManager$PlatformImageType {
        Circle,
        Rectangle
    }
