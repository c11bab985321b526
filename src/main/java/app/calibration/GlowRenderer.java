/*
 * Draws an animated full-screen effect in two passes on an OpenGL ES 2.0 surface. onSurfaceCreated
 * compiles two programs from raw shader resources, creates a 512x512 texture attached to a
 * framebuffer, uploads a shared quad and caches attribute and uniform handles; onSurfaceChanged
 * records the surface size. Each onDrawFrame renders the offscreen program into the texture, then
 * draws the quad on screen with the screen program and that texture bound. Hex colors from the
 * setters are kept as RgbColor values and pushed to the screen program only while colorsDirty is
 * set.
 */
package app.calibration;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public final class GlowRenderer implements GLSurfaceView.Renderer {

    /**
     * Supplies the resources from which readRawResource loads shader source.
     */
    public final MainActivity activity;

    /**
     * Four vertices of five floats each, x, y, z followed by two more, ordered as a triangle strip
     * spanning clip space from -1 to 1.
     */
    public final float[] vertices;

    /**
     * Native-order direct copy of vertices, read only by the glBufferData upload in
     * onSurfaceCreated.
     */
    public final FloatBuffer vertexBuffer;

    /**
     * Slot 0 receives the offscreen framebuffer name, whose color attachment is textures[0].
     */
    public final int[] framebuffers;

    /**
     * Draws to the default framebuffer and is the only program given the color uniforms.
     */
    public int screenProgram;

    /**
     * Renders into the 512x512 texture and receives the glow uniforms on every frame.
     */
    public int offscreenProgram;

    /**
     * Surface size from onSurfaceChanged, zero until the first call; used for the on-screen
     * viewport and both uResolution uniforms.
     */
    public int width;

    public int height;

    /**
     * Attribute and uniform handles are fetched once per surface in onSurfaceCreated; a value of
     * -1 clears renderingEnabled through checkLocation.
     */
    public int offscreenPositionHandle;

    /**
     * Slot 0 holds the 512x512 texture written by the first pass and bound during the second.
     */
    public final int[] textures;

    public int offscreenTimeHandle;

    public int offscreenResolutionHandle;

    public int screenTimeHandle;

    public int screenResolutionHandle;

    public int screenPositionHandle;

    /**
     * The color setters and each new surface set this flag. The three color uniforms are uploaded
     * on the next frame only while it is true.
     */
    public boolean colorsDirty;

    /**
     * Integers for the aGlow, bGlow, xGlow and yGlow uniforms, all set to zero by the constructor
     * and resent on each frame.
     */
    public final ShaderSettings glowSettings = new ShaderSettings();

    /**
     * Starts true; checkLocation and an incomplete framebuffer set it false, and while it is false
     * onDrawFrame only clears to gray.
     */
    public boolean renderingEnabled;

    /**
     * Channels are stored divided by 1000, so 0.255 means 255 and becomes 1.0 when drawn: color1
     * and color2 start white, color3 black.
     */
    public RgbColor color1 = new RgbColor(0.255f, 0.255f, 0.255f);

    public RgbColor color2 = new RgbColor(0.255f, 0.255f, 0.255f);

    public RgbColor color3 = new RgbColor(0.0f, 0.0f, 0.0f);

    /**
     * Reference point for uTime; 2500 ms later the shaders receive 2.5.
     */
    public final long startTime = System.currentTimeMillis();

    /**
     * Slot 0 names the GL buffer holding the quad; both passes read their positions from it.
     */
    public final int[] vertexBufferIds;

    /**
     * GL returns -1 for an attribute or uniform name that is not active in the program; any such
     * result stops the two-pass drawing.
     */
    public final void checkLocation(int location, String nodeName) {
        if (location == -1) {
            Timber.e("");
            this.renderingEnabled = false;
        }
    }

    /**
     * Joins the resource's lines with a newline after each, so non-empty text always ends in one.
     * Reader and stream are closed on both success and failure, and any throwable, IOException
     * included, leaves unchecked through sneakyThrow.
     */
    public final String readRawResource(int resId) {
        try {
            StringBuilder sb = new StringBuilder();
            InputStream openRawResource = this.activity.getResources().openRawResource(resId);
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource));
                try {
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                        sb.append("\n");
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(bufferedReader, th);
                    }
                }
                CloseableKt.closeFinally(bufferedReader, null);
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(openRawResource, th2);
                }
            }
            CloseableKt.closeFinally(openRawResource, null);
            StringBuilder sb2 = new StringBuilder();
            return sb2.append((Object) sb).toString();
        } catch (Throwable th3) {
            throw sneakyThrow(th3);
        }
    }

    /**
     * Takes RRGGBB hex with an optional leading #, and an empty string becomes FFFFFF; shorter
     * input fills from blue, so "80" reads as 000080. Each channel is kept divided by 1000, e.g.
     * "#FF8000" gives 0.255, 0.128, 0.0. Only the low 24 bits are used; non-hex text or a value
     * beyond the int range throws NumberFormatException, and null throws before parsing.
     */
    public final void setColor1(String str) {
        if (str.startsWith("#")) {
            String substring = str.substring(1);
            str = substring;
        }
        String str2 = str.equals("") ? "FFFFFF" : str;
        CharsKt.checkRadix(16);
        int parseInt = Integer.parseInt(str2, 16);
        this.color1 = new RgbColor(Integer.valueOf((parseInt >> 16) & 255).intValue() / 1000.0f, Integer.valueOf((parseInt >> 8) & 255).intValue() / 1000.0f, Integer.valueOf(parseInt & 255).intValue() / 1000.0f);
        // Reached only after a successful parse, so a bad string leaves the previous color and the
        // flag as they were.
        this.colorsDirty = true;
        try {
            CharsKt.checkRadix(16);
            Integer.parseInt(str2, 16);
        } catch (Exception unused) {
        }
    }

    /**
     * Parses exactly like setColor1; only the empty-string default differs, 000000, which gives
     * black.
     */
    public final void setColor2(String str) {
        if (str.startsWith("#")) {
            String substring = str.substring(1);
            str = substring;
        }
        String str2 = str.equals("") ? "000000" : str;
        CharsKt.checkRadix(16);
        int parseInt = Integer.parseInt(str2, 16);
        this.color2 = new RgbColor(Integer.valueOf((parseInt >> 16) & 255).intValue() / 1000.0f, Integer.valueOf((parseInt >> 8) & 255).intValue() / 1000.0f, Integer.valueOf(parseInt & 255).intValue() / 1000.0f);
        this.colorsDirty = true;
        try {
            CharsKt.checkRadix(16);
            Integer.parseInt(str2, 16);
        } catch (Exception unused) {
        }
    }

    /**
     * Parses like setColor1; an empty string defaults to BB7ADC, stored as 0.187, 0.122, 0.220.
     */
    public final void setColor3(String str) {
        if (str.startsWith("#")) {
            String substring = str.substring(1);
            str = substring;
        }
        String str2 = str.equals("") ? "BB7ADC" : str;
        CharsKt.checkRadix(16);
        int parseInt = Integer.parseInt(str2, 16);
        this.color3 = new RgbColor(Integer.valueOf((parseInt >> 16) & 255).intValue() / 1000.0f, Integer.valueOf((parseInt >> 8) & 255).intValue() / 1000.0f, Integer.valueOf(parseInt & 255).intValue() / 1000.0f);
        this.colorsDirty = true;
        try {
            CharsKt.checkRadix(16);
            Integer.parseInt(str2, 16);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        if (this.renderingEnabled) {
            // Shared by both programs' uTime, e.g. 1234 ms since construction gives 1.234.
            float elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000.0f;
            GLES20.glUseProgram(this.offscreenProgram);
            GLES20.glUniform1f(this.offscreenTimeHandle, elapsedSeconds);
            // Glow values are looked up by name and sent every frame, so a change to glowSettings
            // shows on the next frame with no dirty flag.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.offscreenProgram, "aGlow"), this.glowSettings.aGlow);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.offscreenProgram, "bGlow"), this.glowSettings.bGlow);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.offscreenProgram, "xGlow"), this.glowSettings.xGlow);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(this.offscreenProgram, "yGlow"), this.glowSettings.yGlow);
            // The color uniforms belong to the screen program, so it must be current before the
            // dirty block below uploads them.
            GLES20.glUseProgram(this.screenProgram);
            GLES20.glUniform1f(this.screenTimeHandle, elapsedSeconds);
            if (this.colorsDirty) {
                int screenProgram = this.screenProgram;
                RgbColor rgbColor = this.color1;
                RgbColor rgbColor2 = this.color2;
                RgbColor rgbColor3 = this.color3;
                // Components are stored divided by 1000; scale back and normalize to 0..1
                float red1 = rgbColor.red * 1000.0f;
                float red1Norm = red1 == 0.0f ? 0.0f : red1 / 255.0f;
                float green1 = rgbColor.green * 1000.0f;
                float green1Norm = green1 == 0.0f ? 0.0f : green1 / 255.0f;
                float blue1 = rgbColor.blue * 1000.0f;
                float blue1Norm = blue1 == 0.0f ? 0.0f : blue1 / 255.0f;
                // Worked example: a stored 0.128 scales back to 128, and 128 / 255 gives about
                // 0.502.
                GLES20.glUniform3f(GLES20.glGetUniformLocation(screenProgram, "color_1"), red1Norm, green1Norm, blue1Norm);
                float red2 = rgbColor2.red * 1000.0f;
                float red2Norm = red2 == 0.0f ? 0.0f : red2 / 255.0f;
                float green2 = rgbColor2.green * 1000.0f;
                float green2Norm = green2 == 0.0f ? 0.0f : green2 / 255.0f;
                float blue2 = rgbColor2.blue * 1000.0f;
                float blue2Norm = blue2 == 0.0f ? 0.0f : blue2 / 255.0f;
                GLES20.glUniform3f(GLES20.glGetUniformLocation(screenProgram, "color_2"), red2Norm, green2Norm, blue2Norm);
                float red3 = rgbColor3.red * 1000.0f;
                float red3Norm = red3 == 0.0f ? 0.0f : red3 / 255.0f;
                float green3 = rgbColor3.green * 1000.0f;
                float green3Norm = green3 == 0.0f ? 0.0f : green3 / 255.0f;
                float blue3 = rgbColor3.blue * 1000.0f;
                float blue3Norm = blue3 != 0.0f ? blue3 / 255.0f : 0.0f;
                GLES20.glUniform3f(GLES20.glGetUniformLocation(screenProgram, "color_3"), red3Norm, green3Norm, blue3Norm);
                // Clearing the flag skips the lookups and uploads until the next setter call or surface.
                this.colorsDirty = false;
                Timber.tag("Color");
                Timber.d("");
            }
            // Time and resolution are resent to each program every frame, so each shader sees the
            // current surface size after any resize.
            GLES20.glUseProgram(this.offscreenProgram);
            GLES20.glUniform1f(this.offscreenTimeHandle, elapsedSeconds);
            GLES20.glUniform2f(this.offscreenResolutionHandle, this.width, this.height);
            GLES20.glUseProgram(this.screenProgram);
            GLES20.glUniform1f(this.screenTimeHandle, elapsedSeconds);
            GLES20.glUniform2f(this.screenResolutionHandle, this.width, this.height);
            // First pass: offscreen framebuffer at the texture's fixed 512x512 size, whatever the
            // surface size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
            GLES20.glViewport(0, 0, 512, 512);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(this.offscreenProgram);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferIds[0]);
            GLES20.glEnableVertexAttribArray(this.offscreenPositionHandle);
            // Three floats per vertex with a 20-byte stride read x, y, z and skip the two trailing
            // floats of each five-float vertex.
            GLES20.glVertexAttribPointer(this.offscreenPositionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
            // Unbinding is allowed here because glVertexAttribPointer has already recorded the
            // bound buffer for this attribute.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            // Four strip vertices form two triangles covering the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Second pass: default framebuffer at the full surface size, with the texture just
            // rendered bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, this.width, this.height);
            GLES20.glUseProgram(this.screenProgram);
            // No glActiveTexture call is made, so this binds to the default texture unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferIds[0]);
            GLES20.glEnableVertexAttribArray(this.screenPositionHandle);
            GLES20.glVertexAttribPointer(this.screenPositionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            return;
        }
        // Fallback for a disabled renderer: no program, the default framebuffer and a solid
        // mid-gray clear.
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Prepares CPU-side data only; GL objects are created in onSurfaceCreated, which GLSurfaceView
     * calls on its GL thread.
     */
    public GlowRenderer(MainActivity mainActivity) {
        this.activity = mainActivity;
        float[] quad = {-1.0f, 1.0f, 0.0f, 0.0f, 1.0f, -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f};
        this.vertices = quad;
        // Four bytes per float in native byte order, as glBufferData expects; position 0 makes the
        // upload start at the first float.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        floatBuffer.put(quad);
        ((Buffer) floatBuffer).position(0);
        this.vertexBuffer = floatBuffer;
        this.framebuffers = new int[1];
        this.textures = new int[1];
        this.renderingEnabled = true;
        this.vertexBufferIds = new int[1];
        this.glowSettings.aGlow = 0;
        this.glowSettings.bGlow = 0;
        this.glowSettings.xGlow = 0;
        this.glowSettings.yGlow = 0;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        // Uniforms are per program, so each program is made current before its uResolution is set.
        GLES20.glUseProgram(this.offscreenProgram);
        GLES20.glUniform2f(this.offscreenResolutionHandle, this.width, this.height);
        GLES20.glUseProgram(this.screenProgram);
        GLES20.glUniform2f(this.screenResolutionHandle, this.width, this.height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Both programs compile the same vertex source; a compile or link failure throws out of
        // this callback instead of clearing renderingEnabled.
        String vertexSource = readRawResource(R.raw.vertex_shader);
        String screenFragmentSource = readRawResource(R.raw.screen_fragment);
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int screenFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, screenFragmentSource);
        this.screenProgram = linkProgram(vertexShader, screenFragmentShader);
        // Deleting after linking only flags the shaders; the linked program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(screenFragmentShader);
        GLES20.glGenTextures(1, this.textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
        // Allocates 512x512 RGB storage with no initial pixels, matching the viewport of the
        // offscreen pass.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 512, 512, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, this.framebuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[0], 0);
        // An incomplete framebuffer disables rendering instead of throwing, and setup continues.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            this.renderingEnabled = false;
            Timber.e("");
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        String offscreenVertexSource = readRawResource(R.raw.vertex_shader);
        String glowFragmentSource = readRawResource(R.raw.glow_fragment);
        int offscreenVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, offscreenVertexSource);
        int glowFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, glowFragmentSource);
        this.offscreenProgram = linkProgram(offscreenVertexShader, glowFragmentShader);
        GLES20.glDeleteShader(offscreenVertexShader);
        GLES20.glDeleteShader(glowFragmentShader);
        GLES20.glGenBuffers(1, this.vertexBufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferIds[0]);
        // Uploads all 20 floats, 80 bytes; from here on the quad is drawn from GL memory, not from
        // vertexBuffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.vertices.length * 4, this.vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        this.offscreenPositionHandle = GLES20.glGetAttribLocation(this.offscreenProgram, "vPosition");
        this.offscreenTimeHandle = GLES20.glGetUniformLocation(this.offscreenProgram, "uTime");
        this.offscreenResolutionHandle = GLES20.glGetUniformLocation(this.offscreenProgram, "uResolution");
        // A missing name clears renderingEnabled, but the remaining lookups still run.
        checkLocation(this.offscreenPositionHandle, "vPosition");
        checkLocation(this.offscreenTimeHandle, "uTime");
        checkLocation(this.offscreenResolutionHandle, "uResolution");
        this.screenPositionHandle = GLES20.glGetAttribLocation(this.screenProgram, "vPosition");
        this.screenTimeHandle = GLES20.glGetUniformLocation(this.screenProgram, "uTime");
        this.screenResolutionHandle = GLES20.glGetUniformLocation(this.screenProgram, "uResolution");
        checkLocation(this.screenPositionHandle, "vPosition (Screen)");
        checkLocation(this.screenTimeHandle, "uTime (Screen)");
        checkLocation(this.screenResolutionHandle, "uResolution (Screen)");
        GLES20.glUniform1f(this.offscreenTimeHandle, 0.0f);
        GLES20.glUniform2f(this.offscreenResolutionHandle, 0.0f, 0.0f);
        GLES20.glUniform1f(this.screenTimeHandle, 0.0f);
        GLES20.glUniform2f(this.screenResolutionHandle, 0.0f, 0.0f);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.screenProgram, "aGlow"), this.glowSettings.aGlow);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.screenProgram, "bGlow"), this.glowSettings.bGlow);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.screenProgram, "xGlow"), this.glowSettings.xGlow);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.screenProgram, "yGlow"), this.glowSettings.yGlow);
        // The new programs hold no colors yet, so the next frame uploads them.
        this.colorsDirty = true;
    }

    /**
     * Returns the shader name when GL_COMPILE_STATUS is nonzero; otherwise deletes the shader and
     * throws a RuntimeException carrying the info log.
     */
    public static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != 0) {
            return shader;
        }
        String infoLog = GLES20.glGetShaderInfoLog(shader);
        GLES20.glDeleteShader(shader);
        Timber.e("");
        throw new RuntimeException(Intrinsics.stringPlus("Error compiling shader: ", infoLog));
    }

    /**
     * Same pattern for linking: returns the program when GL_LINK_STATUS is nonzero, otherwise
     * deletes it and throws with the link log. The shaders stay attached and are not deleted here.
     */
    public static int linkProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != 0) {
            return program;
        }
        String linkLog = GLES20.glGetProgramInfoLog(program);
        GLES20.glDeleteProgram(program);
        throw new RuntimeException(Intrinsics.stringPlus("Error linking program: ", linkLog));
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
