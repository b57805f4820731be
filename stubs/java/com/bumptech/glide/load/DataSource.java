// Stand-in for Glide's data source (com.bumptech.glide.load.DataSource): where fetched data came from.
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE
}
