package com.cyridor.map.generic;

/**
 * Where map tiles come from. NONE: the map shows no tiles.
 */
public enum MapTileSource {
    NONE
}
