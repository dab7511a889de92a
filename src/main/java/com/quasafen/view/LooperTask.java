/*
 * Message thread whose handler is a ContentViewHandler for one AnContentView.
 */
package com.quasafen.view;

import com.quasafen.activity.MessageThread;

class LooperTask extends MessageThread {
    private AnContentView contentView;

    public LooperTask(final AnContentView contentView, final String name) {
        super(name);
        this.contentView = contentView;
    }

    @Override
    public void onLooperPrepared() {
        // ContentViewHandler uses Handler's no-argument constructor, which binds to the calling
        // thread's Looper.
        handler = new ContentViewHandler(contentView);
    }

    @Override
    public boolean quit() {
        // Releases the view before quitting.
        this.contentView = null;
        return super.quit();
    }
}
