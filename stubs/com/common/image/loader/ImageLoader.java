// Stand-in for the list library's image loader type com.common.image.loader.ImageLoader (not served): the
// list adapters are handed one but load their pictures through other loaders, so it has no members.
package com.common.image.loader;

public class ImageLoader {
}
