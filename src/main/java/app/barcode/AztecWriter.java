/*
 * Turns a text string into an Aztec symbol bitmap. encode takes the charset, error-correction
 * percent and layer count from the hints map, with ISO-8859-1, 33 and 0 as defaults. encodeAztec
 * checks the format and passes the encoded bytes to Encoder. renderScaled then draws the module
 * matrix into an output matrix of the requested size, using one whole-number scale factor so every
 * module stays square.
 */
package app.barcode;

import app.bits.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import aztec.AztecCode;
import aztec.Encoder;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(
            String contents,
            BarcodeFormat format,
            int width,
            int height,
            Charset charset,
            int eccPercent,
            int layers) {
        if(format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        } else {
            AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
            return renderScaled(aztec, width, height);
        }
    }

    private static BitMatrix renderScaled(AztecCode aztec, int width, int height) {
        BitMatrix code = aztec.getMatrix();
        // A symbol without a matrix cannot be drawn, so this throws an exception with no message.
        if(code == null) {
            throw new IllegalStateException();
        } else {
            int codeWidth = code.getWidth();
            int codeHeight = code.getHeight();
            // output is never smaller than the code itself; the code is scaled to fit and centered
            int outputWidth = Math.max(width, codeWidth);
            int outputHeight = Math.max(height, codeHeight);
            // Integer division picks the largest factor that fits both ways. For a 23x23 code and
            // a 100x80 request: scale = min(4, 3) = 3, padCols = (100-69)/2 = 15 and padRows =
            // (80-69)/2 = 5. A request smaller than the code gives scale 1 at the code's own size.
            int scale = Math.min(outputWidth / codeWidth, outputHeight / codeHeight);
            int padCols = (outputWidth - codeWidth * scale) / 2;
            int padRows = (outputHeight - codeHeight * scale) / 2;
            BitMatrix display = new BitMatrix(outputWidth, outputHeight);
            int r = 0;

            // r and c count code modules while x and y step by scale pixels, so each set module
            // fills one scale-by-scale block.
            for(int y = padRows; r < codeHeight; r++ ) {
                int c = 0;

                for(int x = padCols; c < codeWidth; x += scale) {
                    if(code.get(c, r)) {
                        display.setRegion(x, y, scale, scale);
                    }

                    ++c;
                }

                y += scale;
            }

            return display;
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        // A null map keeps all three defaults. Each value is read through toString, so either a
        // String or a boxed number is accepted. A non-numeric value throws NumberFormatException,
        // and an unknown charset name makes Charset.forName throw.
        if(hints != null) {
            EncodeHintType errorBitsHint;
            if(hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                errorBitsHint = EncodeHintType.CHARACTER_SET;
                charset = Charset.forName(hints.get(errorBitsHint).toString());
            }

            if(hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorBitsHint = EncodeHintType.ERROR_CORRECTION;
                eccPercent = Integer.parseInt(hints.get(errorBitsHint).toString());
            }

            if(hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                errorBitsHint = EncodeHintType.AZTEC_LAYERS;
                layers = Integer.parseInt(hints.get(errorBitsHint).toString());
            }
        }

        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }
}
