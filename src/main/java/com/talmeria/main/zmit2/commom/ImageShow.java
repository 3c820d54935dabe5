package com.talmeria.main.zmit2.commom;

/** A picture full screen, as ImageShowWithUIL shows it. */
public class ImageShow extends ImageShowWithUIL {
}
