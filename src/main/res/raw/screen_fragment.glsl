// Screen pass: tints the glow from texture unit 0 with the three chosen colours.
precision mediump float;
uniform sampler2D uTexture;
uniform float uTime;
uniform vec2 uResolution;
uniform vec3 color_1;
uniform vec3 color_2;
uniform vec3 color_3;
uniform int aGlow;
uniform int bGlow;
uniform int xGlow;
uniform int yGlow;
varying vec2 vUv;

void main() {
    vec2 uv = gl_FragCoord.xy / max(uResolution, vec2(1.0));
    float t = 0.5 + 0.5 * sin(uTime + uv.x * 3.14159);
    vec3 tint = mix(mix(color_1, color_2, t), color_3, uv.y);
    float pressed = float(aGlow + bGlow + xGlow + yGlow);
    float glow = texture2D(uTexture, vUv).r;
    gl_FragColor = vec4(tint * glow * (1.0 + 0.25 * pressed), 1.0);
}
