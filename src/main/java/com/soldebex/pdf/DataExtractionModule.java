package com.soldebex.pdf;

import com.soldebex.filters.Filter;

import java.util.HashMap;

/**
 * Namespace functions for Data Extraction module.
 */
public class DataExtractionModule {

    /**
     * current internal ctor
     */
    private DataExtractionModule() {
    }

    /**
     * Enumeration for Data Extraction Engines
     */
    public enum DataExtractionEngine {
        /**
         * These codes, not the ordinals, are what cross to native code. Keep each one stable and
         * unique.
         */
        e_tabular(0),
        e_form(1),
        e_doc_structure(2);

        final int code;

        /**
         * Filled once, when the enum class loads. A duplicate code would leave only the last
         * constant with that code in the map.
         */
        private static HashMap<Integer, DataExtractionEngine> codeToEngine = new HashMap<>();
        static {
            for (DataExtractionEngine engine : DataExtractionEngine.values()) {
                codeToEngine.put(engine.code, engine);
            }
        }

        DataExtractionEngine(int code) {
            this.code = code;
        }
    }

    /**
     * Takes the int code of the engine, not the enum itself.
     */
    static native boolean IsModuleAvailable(int engine);

    /**
     * Check if Data Extraction module with engine is available.
     *
     * @param engine The engine to use for data extraction.
     *
     * @return `true` if module is available.
     */
    public static boolean isModuleAvailable(DataExtractionEngine engine) {
        // A null engine throws NullPointerException here, before any native call.
        return IsModuleAvailable(engine.code);
    }

    static native void ExtractToXLSX(String inputFilePath, String outputFilePath, long dataExtractionOptions);

    /**
     * Extracts XLSX data from the given PDF file and populates the xlsx file
     * @param inputFilePath The input PDF file path.
     * @param outputFilePath The output xlsx file path.
     */
    public static void extractToXLSX(String inputFilePath, String outputFilePath) {
        // Passes 0, the same value that a null options argument maps to in the overloads below.
        ExtractToXLSX(inputFilePath, outputFilePath, 0);
    }

    /**
     * Extracts XLSX data from the given PDF file and populates the xlsx file
     * @param inputFilePath The input PDF file path.
     * @param outputFilePath The output xlsx file path.
     * @param dataExtractionOptions Additional options for conversion.
     */
    public static void extractToXLSX(String inputFilePath, String outputFilePath,
                                     DataExtractionOptions dataExtractionOptions) {
        // Null options are accepted and sent as 0, just like the two-argument overload.
        ExtractToXLSX(inputFilePath, outputFilePath, dataExtractionOptions != null ? dataExtractionOptions.b() : 0);
    }

    static native void ExtractToXLSXWithFilter(String inputFilePath, long filter, long dataExtractionOptions);

    /**
     * Extracts XLSX data from the given PDF file and populates the xlsx filter
     * @param inputFilePath The input PDF file path.
     * @param filter The filter written to as xlsx.
     */
    public static void extractToXLSX(String inputFilePath, Filter filter) {
        // The filter must be non-null, because its handle is read here. The options argument is
        // sent as 0.
        ExtractToXLSXWithFilter(inputFilePath, filter.__GetHandle(), 0);
    }

    /**
     * Extracts XLSX data from the given PDF file and populates the xlsx filter
     * @param inputFilePath The input PDF file path.
     * @param filter The filter written to as xlsx.
     * @param dataExtractionOptions Additional options for conversion.
     */
    public static void extractToXLSX(String inputFilePath, Filter filter,
                                     DataExtractionOptions dataExtractionOptions) {
        // A null filter throws before the native call. Null options become 0.
        ExtractToXLSXWithFilter(inputFilePath, filter.__GetHandle(), dataExtractionOptions != null ? dataExtractionOptions.b() : 0);
    }

    /**
     * The engine crosses as its int code and the options as a handle, with 0 when none is given.
     */
    static native void ExtractData(String inputFilePath, String outputFilePath, int engine, long dataExtractionOptions);

    /**
     * Extracts data from the given PDF file based on engine type to outputFilePath.
     * @param inputFilePath The input PDF file path.
     * @param outputFilePath The output file path.
     * @param engine The engine used for data extraction.
     */
    public static void extractData(String inputFilePath, String outputFilePath,
                                        DataExtractionEngine engine) {
        // The engine must be non-null, because engine.code is read before the native call.
        ExtractData(inputFilePath, outputFilePath, engine.code, 0);
    }

    /**
     * Extracts data from the given PDF file based on engine type to outputFilePath.
     * @param inputFilePath The input PDF file path.
     * @param outputFilePath The output file path.
     * @param engine The engine used for data extraction.
     * @param dataExtractionOptions Additional options for conversion.
     */
    public static void extractData(String inputFilePath, String outputFilePath,
                                        DataExtractionEngine engine, DataExtractionOptions dataExtractionOptions) {
        // Null options are allowed and sent as 0. A null engine still throws.
        ExtractData(inputFilePath, outputFilePath, engine.code, dataExtractionOptions != null ? dataExtractionOptions.b() : 0);
    }

    static native String ExtractDataAsString(String inputFilePath, int engine, long dataExtractionOptions);

    /**
     * Extracts data from the given PDF file based on engine type to a string.
     * @param inputFilePath The input PDF file path.
     * @param engine The engine used for data extraction.
     */
    public static String extractData(String inputFilePath, DataExtractionEngine engine) {
        // Returns the extracted data directly instead of writing an output file.
        return ExtractDataAsString(inputFilePath, engine.code, 0);
    }

    /**
     * Extracts data from the given PDF file based on engine type to a string.
     * @param inputFilePath The input PDF file path.
     * @param engine The engine used for data extraction.
     * @param dataExtractionOptions Additional options for conversion.
     */
    public static String extractData(String inputFilePath, DataExtractionEngine engine,
                                             DataExtractionOptions dataExtractionOptions) {
        // Same as the overload above, but takes options. Null options become 0.
        return ExtractDataAsString(inputFilePath, engine.code, dataExtractionOptions != null ? dataExtractionOptions.b() : 0);
    }
}
