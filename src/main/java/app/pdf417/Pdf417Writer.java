/*
 * Encodes a string as a PDF417 barcode in a BitMatrix. It rejects every other format and passes
 * the recognised hints to a Pdf417Encoder. It then chooses an orientation and the largest
 * whole-number scale that fits the requested size. The rows are copied into the output bottom-up,
 * surrounded by a quiet zone on every side.
 */
package app.pdf417;

import app.bits.BitMatrix;

import app.pdf417.encoder.Compaction;
import app.pdf417.encoder.Dimensions;
import app.pdf417.encoder.Pdf417Encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                          Map<EncodeHintType,?> hints) {
    
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    Pdf417Encoder encoder = new Pdf417Encoder();

    // The defaults are a margin of 30 and error correction level 2 unless hints override them.
    // Most hint values are read through toString, so strings and boxed values both work.
    // DIMENSIONS must be a Dimensions object.
    int margin = 30;
    int errorCorrectionLevel = 2;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
            dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
    }

    return encodeScaled(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  private static BitMatrix encodeScaled(Pdf417Encoder encoder, String contents,
                                       int errorCorrectionLevel, int width, int height, int quietZone) {
    encoder.encodeText(contents, errorCorrectionLevel);

    // Generates the barcode at one unit per module and four units per row height, only to measure
    // its shape.
    byte[][] originalScale = encoder.getMatrixGenerator().generate(1, 4);
    boolean rotated = false;
    byte[][] scaledMatrix;
    
    // Rotates when the requested area and the barcode disagree on whether height exceeds width. A
    // barcode 200 wide and 40 tall, requested at 100 by 300, is rotated.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    // Integer division takes the smaller scale, so 400 by 100 for a 200 by 40 barcode gives min(2,
    // 2) = 2. At a scale of 1 or less the unscaled matrix is used, even when it is larger than
    // requested.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale;
    if (scaleX < scaleY) {
      scale = scaleX;
    } else {
      scale = scaleY;
    }

    if (scale > 1) {
      // Regenerates at the chosen scale with rows four times as tall, then applies the same
      // rotation as the measuring pass.
      scaledMatrix = encoder.getMatrixGenerator().generate(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
    } else {
      scaledMatrix = originalScale;
    }
    return toMatrix(scaledMatrix, quietZone);
  }

  private static BitMatrix toMatrix(byte[][] byteMatrix, int quietZone) {
    int matrixWidth = byteMatrix[0].length + 2 * quietZone;
    int matrixHeight = byteMatrix.length + 2 * quietZone;
    BitMatrix bitMatrix = new BitMatrix(matrixWidth, matrixHeight);
    bitMatrix.clear();
    // Byte row 0 lands on the lowest row above the bottom quiet zone, so the output is flipped
    // vertically. Only bytes equal to 1 set bits.
    for (int y = 0, yOutput = bitMatrix.getHeight() - quietZone - 1; y < byteMatrix.length; y++, yOutput--) {
      byte[] byteMatrixY = byteMatrix[y];
      for (int x = 0; x < byteMatrix[0].length; x++) {
        if (byteMatrixY[x] == 1) {
          bitMatrix.set(x + quietZone, yOutput);
        }
      }
    }
    return bitMatrix;
  }

  /**
   * Rotates clockwise: input row r becomes result column rows − 1 − r, and the result has the
   * width and height swapped. A 2 by 3 input gives a 3 by 2 result, with input[0][c] going to
   * result[c][1].
   */
  private static byte[][] rotate90(byte[][] input) {
    byte[][] result = new byte[input[0].length][input.length];
    for (int r = 0; r < input.length; r++) {
      for (int c = 0, resultColumn = input.length - r - 1; c < input[0].length; c++) {
        result[c][resultColumn] = input[r][c];
      }
    }
    return result;
  }

}
