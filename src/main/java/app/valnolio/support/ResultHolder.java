package app.valnolio.support;

import com.google.zxing.Binarizer;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

public final class ResultHolder {
    public BitMatrix cached;
    public final Binarizer source;

    public ResultHolder(Binarizer source) {
        this.source = source;
    }

    @Override // java.lang.Object
    public final String toString() {
        try {
            if (this.cached == null) {
                this.cached = this.source.getBlackMatrix();
            }
            return this.cached.toString();
        } catch (NotFoundException e) {
            return "";
        }
    }
}
