package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Elements are plain Object, so callers must check their type before casting.
 */
public class Head  implements Serializable{


    protected List<Object> smilCustomTestOrMeta;

    /**
     * Returns the live list, creating it on first access.
     */
	public List<Object> getSmilCustomTestOrMeta() {
    	if (smilCustomTestOrMeta == null) {
            smilCustomTestOrMeta = new ArrayList<Object>();
        }
        return this.smilCustomTestOrMeta;
    }

}
