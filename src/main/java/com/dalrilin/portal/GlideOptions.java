package com.dalrilin.portal;

import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions of the generated API; GlideRequests stores its default options as these.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
