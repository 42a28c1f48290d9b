/* Stand-in for the renamed Universal Image Loader copy (com.nostra13_): hands on to stock UIL 1.9.5. */
package com.nostra13_.universalimageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
