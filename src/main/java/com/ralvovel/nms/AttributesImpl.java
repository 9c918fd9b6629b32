package com.ralvovel.nms;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of one element, as name and value pairs in the order they were added.
 */
public class AttributesImpl {

    private final List<String[]> attributes = new ArrayList<String[]>();

    public void clear() {
        attributes.clear();
    }

    public void addAttribute(String name, String value) {
        attributes.add(new String[]{name, value});
    }

    List<String[]> getAttributes() {
        return attributes;
    }
}
