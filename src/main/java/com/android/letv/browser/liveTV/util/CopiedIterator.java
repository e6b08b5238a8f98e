package com.android.letv.browser.liveTV.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over a copy of what the given iterator yields, so the source list may change meanwhile.
 */
public class CopiedIterator implements Iterator {

    private final Iterator mIterator;

    public CopiedIterator(Iterator source) {
        List copy = new ArrayList();
        while (source.hasNext()) {
            copy.add(source.next());
        }
        mIterator = copy.iterator();
    }

    @Override
    public boolean hasNext() {
        return mIterator.hasNext();
    }

    @Override
    public Object next() {
        return mIterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
