// Stand-in for the Baidu map SDK's Overlay (not served): something placed on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
