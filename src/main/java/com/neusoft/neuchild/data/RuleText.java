/*
 * A Model holding rule text lines as a getter-only list of strings.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 规则说明文字
 */
public class RuleText extends Model {
    private List<String> rules;

    public List<String> getRules() {
        return this.rules;
    }
}
