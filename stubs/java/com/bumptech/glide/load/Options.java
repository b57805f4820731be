// Stand-in for Glide's load options (com.bumptech.glide.load.Options): option values of one load. Nothing in
// this project sets an option, so each reads as its default.
package com.bumptech.glide.load;

public final class Options {

    public <T> T get(Option<T> option) {
        return option.getDefaultValue();
    }
}
