/*
 * Stands in for AndroidPhotoFilters' native library libNativeImageProcessor.so, which no registry
 * serves. PhotoEditorActivity loads it by name; the filters' work is done in Java by the
 * com.zomato.photofilters stand-in (stubs/java), so this library holds nothing.
 */
