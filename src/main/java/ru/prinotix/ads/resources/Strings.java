/*
 * Fixed texts for the image saving prompt and its download messages; getString returns the
 * built-in text and ignores the context, so the device locale has no effect.
 */
package ru.prinotix.ads.resources;

import android.content.Context;

public enum Strings {
    DOWNLOAD_IMAGE_PROMT("Сохранить изображение?"),
    DOWNLOAD_IMAGE_SAVE("Сохранить"),
    DOWNLOAD_IMAGE_CANCEL("Отмена"),
    DOWNLOAD_STARTED("Загрузка изображения..."),
    DOWNLOAD_FAILED("Не удалось сохранить изображение"),
    DOWNLOAD_FINISHED("Изображение сохранено");

    private final String text;

    Strings(String text) {
        this.text = text;
    }

    public String getString(Context context) {
        return text;
    }
}
